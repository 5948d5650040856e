#!/usr/bin/env python3
"""Finds the app files that don't compile yet and writes them into pom.xml's LEFT-OUT block.

Compiles stubs/, the generated sources and src/main/java with javac, drops every app file that
has an error, and repeats until the rest compiles. Usage: tools/leftout.py
"""
import glob, os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
subprocess.run(['mvn', '-B', '-q', 'generate-sources', 'dependency:build-classpath', '-Dmdep.excludeTypes=aar',
                '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = ':'.join([open('target/cp.txt').read().strip()] + sorted(glob.glob('target/aars/*/classes.jar')))
src = 'src/main/java/'
def java_files(d):
    return sorted(os.path.join(p, f) for p, _, fs in os.walk(d) for f in fs if f.endswith('.java'))
fixed = java_files('stubs') + java_files('target/generated-sources/r') + java_files('target/generated-sources/proto')
app = set(java_files(src))
glide = ':'.join(os.path.expanduser(f'~/.m2/repository/com/github/bumptech/glide/{a}/4.12.0/{a}-4.12.0.jar') for a in ('compiler', 'annotations'))
while True:
    with open('target/leftout-files.txt', 'w') as f:
        f.write('\n'.join(fixed + sorted(app)))
    subprocess.run('rm -rf target/leftout && mkdir -p target/leftout/classes target/leftout/gen', shell=True)
    r = subprocess.run(['javac', '--release', '8', '-nowarn', '-Xlint:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                        '-processorpath', glide, '-cp', cp, '-sourcepath', '', '-s', 'target/leftout/gen',
                        '-d', 'target/leftout/classes', '@target/leftout-files.txt'], capture_output=True, text=True)
    bad = set(m for m in re.findall(r'^(\S+\.java):\d+: error:', r.stderr, re.M))
    if r.returncode == 0 or not bad:
        break
    outside = [b for b in bad if b not in app]
    if outside:
        sys.exit('errors outside src/main/java:\n' + '\n'.join(l for l in r.stderr.splitlines() if l.split(':')[0] in outside)[:5000])
    app -= bad
    print(f'left out {len(bad)} more, {len(app)} still in', file=sys.stderr)
if r.returncode != 0:
    sys.exit(r.stderr[-5000:])
left = sorted(set(java_files(src)) - app)
block = ''.join(f'                        <exclude>{p[len(src):]}</exclude>\n' for p in left)
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- LEFT-OUT:BEGIN[^\n]*\n)(.*?)(\s*<!-- LEFT-OUT:END)', lambda m: m.group(1) + block.rstrip('\n') + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(left)} of {len(left) + len(app)} app files left out')
