#!/usr/bin/env python3
"""ktrdeps.py ARGS BAD: the failing files in BAD plus every .kt file in ARGS (a file list) that names one of them
through an import, a qualified name or a same-package simple name, transitively: those fail with it.
Lets check.sh -k and prune.py reach the compiling set in fewer rounds."""
import os,re,sys
kts=[l.strip() for l in open(sys.argv[1]) if l.strip().endswith(('.kt','.java'))]
bad={l.strip() for l in open(sys.argv[2]) if l.strip()}
decl=re.compile(r'^(?:(?:public|private|internal|abstract|final|open|sealed|data|enum|annotation|inner|value|static)\s+)*(?:class|interface|object|typealias|enum|@interface)\s+([A-Za-z_]\w*)',re.M)
fn=re.compile(r'^(?:(?:public|internal|inline|suspend|operator|infix)\s+)*fun\s+(?:<[^>]*>\s*)?(\w+)\s*\(',re.M)
src={}; pkg={}; names={}
for p in kts:
    s=open(p,errors='ignore').read()
    src[p]=re.sub(r'/\*.*?\*/|//[^\n]*|"(?:\\.|[^"\\\n])*"','',s,flags=re.S)
    m=re.search(r'^\s*package\s+([\w.]+)',s,re.M); pkg[p]=m.group(1) if m else ''
    names[p]=set(decl.findall(s))|set(fn.findall(s))|{os.path.splitext(os.path.basename(p))[0]}
def users(b):
    out=set(); pk=pkg.get(b,'')
    fq={pk+'.'+n for n in names.get(b,())}
    for p,s in src.items():
        if p in bad or p==b or not p.endswith('.kt'): continue
        if pkg[p]==pk:
            if any(re.search(r'\b%s\b'%re.escape(n),s) for n in names[b]): out.add(p)
        elif any(q in s for q in fq):
            imps=re.findall(r'^\s*import\s+([\w.]+)',s,re.M)
            if any(i in fq or i.rsplit('.',1)[0] in fq for i in imps) or any(re.search(re.escape(q)+r'\b',s) for q in fq): out.add(p)
    return out
todo=[b for b in bad if b in src]
while todo:
    b=todo.pop()
    for u in users(b):
        if u not in bad: bad.add(u); todo.append(u)
print('\n'.join(sorted(bad)))
