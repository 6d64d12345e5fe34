#!/usr/bin/env python3
"""Finds the largest set of source files that compiles together and writes it to build/sources.txt.
Starts from every file under src/main/java (or the paths given), compiles with build/check.sh,
drops the files with errors and repeats until the rest compiles.
usage: build/prune.py [-o OUTDIR] [--dry] [--list] [path...]   (--list: start from build/sources.txt)"""
import os,subprocess,sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)),'..'))
args=sys.argv[1:]; out='target-prune'; dry=False
if args[:1]==['-o']: out=args[1]; args=args[2:]
if args[:1]==['--dry']: dry=True; args=args[1:]
fromlist=args[:1]==['--list']
if fromlist: args=args[1:]
roots=[os.path.join('src/main/java',a) for a in args] or ['src/main/java']
files=set()
if fromlist:
    files={os.path.join('src/main/java',l.strip()) for l in open('build/sources.txt') if l.strip()}
    files={f for f in files if os.path.exists(f)}; roots=[]
for r in roots:
    for d,_,fs in os.walk(r):
        files|={os.path.normpath(os.path.join(d,f)) for f in fs if f.endswith(('.java','.kt'))}
os.makedirs(out,exist_ok=True)
rnd=0
while True:
    rnd+=1
    open(out+'/list.txt','w').write('\n'.join(sorted(files))+'\n')
    if os.path.exists(out+'/errors.txt'): os.remove(out+'/errors.txt')
    r=subprocess.run(['bash','build/check.sh','-o',out,'-l',out+'/list.txt'],env=dict(os.environ,SKIP_JAVA_IF_KT_FAILS='1'),capture_output=True,text=True)
    print(f'round {rnd}: {len(files)} files; '+r.stdout.strip().split('\n')[-2] if r.stdout.strip() else r.stderr[-2000:],flush=True)
    if r.returncode!=0 or 'kotlin step' not in r.stdout:
        sys.exit('check failed:\n'+r.stdout[-3000:]+r.stderr[-3000:])
    import shutil
    for n in ('errors.txt','javac.log'):
        if os.path.exists(out+'/'+n): shutil.copy(out+'/'+n, out+'/r%d-%s'%(rnd,n))
    bad=set()
    for l in open(out+'/errors.txt'):
        e,p,f=l.rstrip('\n').split('\t')
        if int(e) or int(p): bad.add(f)
    bad&=files
    if bad:
        # the Kotlin files that name a dropped file fail with it: drop them in the same round
        open(out+'/bad.txt','w').write('\n'.join(sorted(bad))+'\n')
        bad|=set(subprocess.run(['python3','build/ktrdeps.py',out+'/list.txt',out+'/bad.txt'],capture_output=True,text=True).stdout.split())
        bad&=files
    if not bad and 'kotlin step: FAILED' in r.stdout:
        # a crash of the Kotlin back end names the class it was lowering: drop the file that declares it
        import re
        log=open(out+'/kotlin.log',errors='replace').read()
        for q in set(re.findall(r'of ((?:[a-z]\w*\.)+)([A-Z]\w*)>',log)):
            d='src/main/java/'+q[0].replace('.','/')
            bad|={f for f in files if f.startswith(d) and re.search(r'\b(class|object|interface)\s+'+q[1]+r'\b',open(f,errors='replace').read())}
    if not bad:
        if 'kotlin step: FAILED' in r.stdout: sys.exit('the Kotlin step fails outside the listed files (stubs?): see '+out+'/kotlin.log')
        break
    files-=bad
listed=sorted(os.path.relpath(f,'src/main/java') for f in files)
if dry: print('\n'.join(listed))
else:
    open('build/sources.txt','w').write('\n'.join(listed)+'\n')
    print(f'build/sources.txt: {len(listed)} files')
